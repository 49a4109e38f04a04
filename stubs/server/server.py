#!/usr/bin/env python3
"""GeLinServer: a stand-in of the GeLinPartTime app server (not the real one).

Answers the ASP.NET handler paths the app posts to by their "action" parameter, in the envelope
{"ResultCode":bool,"Message":string,"Data":...}. Reference data comes from data.json beside this
file; everything else (accounts, codes, applications, teams, topics...) lives in memory and starts
empty. Standard library only. See README.md.
"""
import argparse, io, itertools, json, math, os, random, re, sys, threading, time, traceback, uuid, zipfile
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'data.json'), encoding='utf-8') as f:
    D = json.load(f)

HANDLERS = ('/DynamicDataHandler.ashx', '/ImmutableDatasetHandler.ashx',
            '/AuthenticationAndPersonalHandler.ashx', '/DataMgt/DataInterface/AppDataHandler.ashx')
APK_PATH = D['version']['Path']
CODE_TTL = 600          # seconds a verification code stays valid
PAGE_B = 10             # Gen B lists send no page size
PROPERTY_NAMES = {'1': '普通', '2': '头条', '3': '置顶', '4': '精品'}

# ---------------------------------------------------------------- reference data indexes
PROV, CITY, DIST = {}, {}, {}
for _p in D['areas']:
    PROV[_p['ID']] = _p
    for _c in _p['Child']:
        CITY[_c['ID']] = dict(_c, ProvinceID=_p['ID'])
        for _d in _c['Child']:
            DIST[_d['ID']] = dict(_d, CityID=_c['ID'], ProvinceID=_p['ID'])
MAJOR = {m['ID']: m for a in D['majors'] for b in a['Child'] for m in b['Child']}
byid = lambda key: {x['ID']: x for x in D[key]}
COLLEGE, CATEGORY, COMPANY = byid('colleges'), byid('jobCategories'), byid('companies')
NATION, POLITICAL, EDUCATION = byid('nations'), byid('politicalStatuses'), byid('educations')
TEAMCAT, PROPERTY, PAYCAT, PAYROLL = byid('teamCategories'), byid('jobProperties'), byid('payCategories'), byid('payrolls')
# Gen B's GetJobs sends JobCategorys as positions (1-based) in the client's own category list
SEARCH_CAT = {str(i): next((c['ID'] for c in D['jobCategories'] if c['Name'] == n), '')
              for i, n in enumerate(D['searchCategories'], 1)}

def name_of(table, key):
    item = table.get(str(key)) if key is not None else None
    return item['Name'] if item else ''

def tree(nodes):
    """ID/Name/Child only; every level gets a non-null Child list."""
    return [{'ID': n['ID'], 'Name': n['Name'], 'Child': tree(n.get('Child', []))} for n in nodes]

def apk_bytes():
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w') as z:
        z.writestr('AndroidManifest.xml', '<manifest package="com.fenvonix.gelinparttime" versionName="%s"/>' % D['version']['Ver'])
        z.writestr('README.txt', 'GeLinServer stand-in APK. Not an installable application.\n' * 64)
    return buf.getvalue()

APK = apk_bytes()

# ---------------------------------------------------------------- state (fresh per start)
LOCK = threading.RLock()
NEXT = itertools.count(1001)
ST = dict(accounts={}, codes={}, jobs={}, applies={}, collects={}, job_praises=set(), complaints=[],
          suggestions=[], feedback=[], runlogs=[], posted=[], evaluations=[], teams={}, invites={},
          topics={}, topic_praises=set(), hidden=set(), comments={}, uploads={})

def now_str(sep=' '):
    return datetime.now().strftime('%Y/%m/%d' + sep + '%H:%M:%S')

def seed():
    for j in D['jobs']:
        ST['jobs'][j['ID']] = dict(j)
    for t in D['companyTopics']:
        tid = next(NEXT)
        ST['topics'][tid] = dict(ID=tid, Publisher=t['CompanyID'], Category='3', Property=t['Property'], Title=t['Title'],
                                 Remark=t['Remark'], Praise=t['Praise'], CreateDate=t['CreateDate'],
                                 ModifyDate=t['CreateDate'], JobIDs=[])


seed()

# ---------------------------------------------------------------- envelope, request, paging

def ok(data=None, msg=''):
    return {'ResultCode': True, 'Message': msg, 'Data': data}

def fail(msg, data=None):
    return {'ResultCode': False, 'Message': msg, 'Data': data}

class Req:
    def __init__(self, params, files, base):
        self.params, self.files, self.base = params, files, base

    def get(self, key, default=''):
        v = self.params.get(key)
        return default if v is None or v == 'null' else v

    def int(self, key, default=0):
        try:
            return int(float(self.get(key).strip()))
        except (ValueError, OverflowError):
            return default

    def ids(self, key):
        """Comma-separated IDs without the '0' = all marker."""
        return [x.strip() for x in self.get(key).split(',') if x.strip() not in ('', '0')]

    def page(self, items, size_default=20):
        idx = max(self.int('pageIndex', self.int('PageIndex', 0)), 0)
        size = self.int('pageSize', self.int('PageSize', size_default)) or size_default
        return items[idx * size:(idx + 1) * size]

    def url(self, u):
        return self.base + u if u and u.startswith('/') else (u or '')

def fnum(s):
    try:
        return float(s)
    except (TypeError, ValueError):
        return 0.0

def money(v):
    return str(int(v)) if float(v).is_integer() else str(v)

def km(a, b):
    (la1, lo1), (la2, lo2) = [(math.radians(x), math.radians(y)) for x, y in (a, b)]
    h = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    return 6371 * 2 * math.asin(math.sqrt(h))

def loose(value, wanted):
    """Location match: a missing filter or a missing value passes."""
    return wanted in ('', '0') or str(value or '0') in ('', '0') or str(value) == wanted

def store_upload(data):
    name = uuid.uuid4().hex + '.jpg'
    ST['uploads'][name] = data
    return '/Uploads/' + name

def hex_image(s):
    """Gen B sends pictures as lowercase hex of the JPEG; '' = no new picture."""
    try:
        return store_upload(bytes.fromhex(s)) if s else ''
    except ValueError:
        return ''

# ---------------------------------------------------------------- accounts

def new_account(**kw):
    aid = next(NEXT)
    a = dict(ID=aid, Account='', Password='', Mobile='', MobileStatus='0', Email='', EmailStatus='0', NickName='',
             VirtualImage='', OpenID='', Platform='', SID='', CreateDate=now_str(), TrueName='', Sex=None, Birthday='',
             Height='', Weight='', Identity='', NationID='', PoliticalStatusID='', EducationID='', UniversityID='',
             CollegeMajorsID='', ProvinceID='', CityID='', DistrictID='', Address='', PostCode='', QQ='', WeChat='',
             MemberRemark='', Job='', Assessment='', WorkExperience='', Remark='', Image='', Reward=0,
             JobProperty=0, PayCategory=0, Payroll=0, Latitude='', Longitude='')
    a.update(kw)
    ST['accounts'][aid] = a
    return a

def acct(key):
    try:
        return ST['accounts'].get(int(str(key).strip()))
    except (TypeError, ValueError):
        return None

def find_user(name):
    if not name:
        return None
    for a in ST['accounts'].values():
        if name in (a['Account'], a['Mobile'], a['Email']):
            return a
    return None

def display(a):
    return a['NickName'] or a['TrueName'] or a['Account'] or a['Mobile'] or ('会员%d' % a['ID'])

def avatar(a, r):
    return r.url(a['VirtualImage'] or a['Image'])

def set_location(a, district_id):
    d = DIST.get(district_id)
    if d:
        a.update(DistrictID=d['ID'], CityID=d['CityID'], ProvinceID=d['ProvinceID'])

def user_a(a, r):
    return {'ID': str(a['ID']), 'Name': a['Account'], 'Image': avatar(a, r), 'NickName': display(a),
            'ProvinceID': a['ProvinceID'], 'CityID': a['CityID'], 'DistrictID': a['DistrictID']}

def member_b(a, r):
    """The Gen B member object (CurrentUser.login)."""
    sex = '' if a['Sex'] is None else ('1' if a['Sex'] else '0')
    return {'ID': a['ID'], 'MemberID': a['ID'], 'Account': a['Account'], 'NickName': display(a),
            'VirtualImage': r.url(a['VirtualImage']), 'SID': a['SID'],
            'Resume': [{'Mobile': a['Mobile'], 'Address': a['Address'], 'CountyID': a['DistrictID'],
                        'Height': a['Height'], 'Image': r.url(a['Image']), 'Name': a['TrueName'], 'Remark': a['Remark'],
                        'Sex': sex, 'UniversityID': a['UniversityID'], 'Weight': a['Weight'],
                        'UniversityName': name_of(COLLEGE, a['UniversityID']),
                        'CountyName': name_of(DIST, a['DistrictID'])}],
            'JJobPropertyID': a['JobProperty'], 'JJobPropertyName': name_of(PROPERTY, a['JobProperty']) or '全部',
            'JPayCategoryID': a['PayCategory'], 'JPayCategoryName': name_of(PAYCAT, a['PayCategory']) or '全部',
            'JPayrollsID': a['Payroll'], 'JPayrollsName': name_of(PAYROLL, a['Payroll']) or '全部'}

def signed_in(a, r, msg):
    a['SID'] = uuid.uuid4().hex
    return ok([member_b(a, r)], msg)

def resume_detail(a, r):
    bd = a['Birthday']
    age = str(datetime.now().year - int(bd[:4])) if bd[:4].isdigit() else ''
    return {'ID': str(a['ID']), 'TrueName': a['TrueName'], 'Name': a['TrueName'] or display(a), 'Age': age,
            'Identity': a['Identity'], 'Height': a['Height'], 'Job': a['Job'],
            'PoliticalStatusID': a['PoliticalStatusID'], 'PoliticalStatusName': name_of(POLITICAL, a['PoliticalStatusID']),
            'CollegeMajorsID': a['CollegeMajorsID'], 'CollegeMajorsName': name_of(MAJOR, a['CollegeMajorsID']),
            'UniversityID': a['UniversityID'], 'UniversityName': name_of(COLLEGE, a['UniversityID']),
            'EducationID': a['EducationID'], 'EducationName': name_of(EDUCATION, a['EducationID']),
            'NationID': a['NationID'], 'NationName': name_of(NATION, a['NationID']), 'Address': a['Address'],
            'ProvinceID': a['ProvinceID'], 'ProvinceName': name_of(PROV, a['ProvinceID']),
            'CityID': a['CityID'], 'CityName': name_of(CITY, a['CityID']),
            'DistrictID': a['DistrictID'], 'DistrictName': name_of(DIST, a['DistrictID']),
            'Birthday': bd, 'Mobile': a['Mobile'], 'MobileStatus': a['MobileStatus'], 'Email': a['Email'],
            'EmailStatus': a['EmailStatus'], 'PostCode': a['PostCode'], 'QQ': a['QQ'], 'WeChat': a['WeChat'],
            'CreateDate': a['CreateDate'], 'MemberRemark': a['MemberRemark'], 'Remark': a['Remark'],
            'Image': r.url(a['Image']), 'VirtualImage': r.url(a['VirtualImage']), 'WorkExperience': a['WorkExperience'],
            'Assessment': a['Assessment'], 'Sex': True if a['Sex'] is None else a['Sex']}

def resume_member(a, r):
    return {'ID': str(a['ID']), 'TrueName': a['TrueName'], 'UniversityName': name_of(COLLEGE, a['UniversityID']),
            'Name': a['TrueName'] or display(a), 'Image': avatar(a, r), 'Job': a['Job'], 'Remark': a['MemberRemark']}

def member_row(a, r):
    return {'ID': str(a['ID']), 'Image': avatar(a, r), 'Name': display(a), 'Remark': a['MemberRemark'] or a['Remark']}

# ---------------------------------------------------------------- verification codes

def send_code(target):
    code = '%06d' % random.randint(0, 999999)
    ST['codes'][target] = (code, time.time() + CODE_TTL)
    log('CODE %s %s' % (target, code))
    return code

def take_code(target, code=None):
    """True if a live code was sent to target (and equals code when given); the code is used up."""
    entry = ST['codes'].get(target)
    if not entry or entry[1] < time.time() or (code is not None and entry[0] != code):
        return False
    del ST['codes'][target]
    return True

# ---------------------------------------------------------------- jobs

def job(key):
    try:
        return ST['jobs'].get(int(str(key).strip()))
    except (TypeError, ValueError):
        return None

def job_loc(j):
    d = DIST[j['DistrictID']]
    return d['ProvinceID'], d['CityID'], d['ID']

def company_score(cid):
    scores = [COMPANY[cid]['CompositeScore']] + [e['Score'] for e in ST['evaluations'] if e['CompanyID'] == cid]
    return max(0, min(5, int(round(sum(scores) / len(scores)))))

def daily(j):
    return j['Money'] * D['payUnits'].get(j['PayUnit'], 1)

def ref_point(r, city_id=''):
    lat, lon = fnum(r.get('latitude', r.get('Latitude'))), fnum(r.get('longitude', r.get('Longitude')))
    if lat or lon:
        return lat, lon
    c = CITY.get(city_id)
    return (c['Latitude'], c['Longitude']) if c else None

def distance(j, ref):
    """From the sender's point; without one, from the centre of the job's city."""
    if ref is None:
        c = CITY[DIST[j['DistrictID']]['CityID']]
        ref = (c['Latitude'], c['Longitude'])
    return km(ref, (j['Latitude'], j['Longitude']))

def job_a(j, ref):
    comp = COMPANY[j['CompanyID']]
    return {'ID': str(j['ID']), 'Name': j['Name'], 'Money': money(j['Money']), 'PayUnitName': j['PayUnit'],
            'CompanyName': comp['Name'], 'CreateDate': j['CreateDate'], 'PageView': str(j['PageView']),
            'DistrictName': name_of(DIST, j['DistrictID']), 'Distance': '%.1f' % distance(j, ref),
            'JobCategoryName': name_of(CATEGORY, j['CategoryID']), 'CompositeScore': company_score(j['CompanyID'])}

def job_b(j):
    return {'ID': j['ID'], 'Name': j['Name'], 'Persons': str(j['Persons']), 'CountyName': name_of(DIST, j['DistrictID']),
            'CreateDate': j['CreateDate'], 'Payroll': money(j['Money']), 'PayUnitName': j['PayUnit'],
            'JobCategoryID': int(j['CategoryID']), 'Format': j['CreateDate'][:10].replace('/', '-')}

def part_time(j, r):
    comp = COMPANY[j['CompanyID']]
    p, c, d = job_loc(j)
    day = j['CreateDate'][:10]
    return {'ID': str(j['ID']), 'Name': j['Name'], 'Content': j['Content'], 'Money': money(j['Money']),
            'PayCategoryName': name_of(PAYCAT, j['PayCategoryID']), 'PayUnitName': j['PayUnit'], 'Persons': str(j['Persons']),
            'AuditionTime': day + ' 10:00:00', 'WorkTime': j['Content'].split('；')[-1],
            'JobCategoryName': name_of(CATEGORY, j['CategoryID']), 'StartDate': day, 'EndDate': day,
            'Address': j['Address'], 'Contact': comp['Contact'], 'Telphone': comp['Telphone'],
            'Latitude': str(j['Latitude']), 'Longitude': str(j['Longitude']), 'CreateDate': j['CreateDate'],
            'Remark': name_of(PROPERTY, j['PropertyID']), 'CompanyID': comp['ID'], 'CompanyName': comp['Name'],
            'ProvinceName': name_of(PROV, p), 'CityName': name_of(CITY, c), 'DistrictName': name_of(DIST, d),
            'Praise': j['Praise']}

def jobs_where(province='', city='', districts=(), cats=(), keyword='', min_persons=0, within=0.0, ref=None):
    out = []
    for j in ST['jobs'].values():
        p, c, d = job_loc(j)
        if (province and not city and p != province) or (city and c != city) or (districts and d not in districts):
            continue
        if cats and j['CategoryID'] not in cats:
            continue
        if keyword and keyword not in j['Name'] + j['Content'] + COMPANY[j['CompanyID']]['Name']:
            continue
        if j['Persons'] < min_persons or (within and distance(j, ref) > within):
            continue
        out.append(j)
    return sorted(out, key=lambda j: j['CreateDate'], reverse=True)

def area_args(r, pkey='provinceID', ckey='cityID'):
    p, c = r.get(pkey).strip(), r.get(ckey).strip()
    return ('' if p == '0' else p), ('' if c == '0' else c)

def member_required(r, key):
    a = acct(r.get(key))
    return a, (None if a else fail('请先登录'))

def apply_jobs(a, ids):
    added = 0
    for jid in ids:
        j = job(jid)
        if j and (a['ID'], j['ID']) not in ST['applies']:
            ST['applies'][(a['ID'], j['ID'])] = time.time()
            a['Reward'] += 1
            added += 1
    return added

def my_jobs(store, a):
    keys = sorted((k for k in store if k[0] == a['ID']), key=lambda k: store[k], reverse=True)
    return [ST['jobs'][k[1]] for k in keys]

# ---------------------------------------------------------------- teams and topics

def team(key):
    try:
        return ST['teams'].get(int(str(key).strip()))
    except (TypeError, ValueError):
        return None

def team_out(t, r):
    names = [display(ST['accounts'][m]) for m in t['Members']]
    return {'ID': str(t['ID']), 'CreateDate': t['CreateDate'], 'Name': t['Name'], 'Image': r.url(t['Image']),
            'Slogan': t['Slogan'], 'ProvinceName': name_of(PROV, t['ProvinceID']), 'CityName': name_of(CITY, t['CityID']),
            'DistrictName': name_of(DIST, t['DistrictID']), 'TeamCategoryName': name_of(TEAMCAT, t['CategoryID']),
            'Remark': t['Remark'], 'PeopleNumber': t['PeopleNumber'], 'Members': ','.join(names)}

def teams_where(r, keyword=''):
    p, c, d = r.get('provinceKey'), r.get('cityKey'), r.get('districtKey')
    if c not in ('', '0') and DIST.get(d, {}).get('CityID') != c:
        d = ''  # a district of another city (the client's default) does not narrow the city's teams
    out = [t for t in ST['teams'].values() if loose(t['ProvinceID'], p) and loose(t['CityID'], c) and
           loose(t['DistrictID'], d) and keyword in t['Name'] + t['Slogan'] + t['Remark']]
    return sorted(out, key=lambda t: (-len(t['Members']), -t['ID']))

def publisher(t, r):
    """(name, image URL) of a topic's publisher: a team, a member or (company topics) a company."""
    tm = team(t['Publisher']) if t['Category'] in ('2', '4') else None
    if tm:
        return tm['Name'], r.url(tm['Image'])
    a = acct(t['Publisher']) if t['Category'] != '3' else None
    if a:
        return display(a), avatar(a, r)
    return name_of(COMPANY, t['Publisher']), ''

def topic_out(t, r):
    name, img = publisher(t, r)
    count = sum(1 for c in ST['comments'].values() if c['TopicID'] == t['ID'])
    return {'ID': str(t['ID']), 'Name': name, 'Title': t['Title'], 'TeamOrMemberAccountID': str(t['Publisher']),
            'CreateDate': t['CreateDate'], 'Remark': t['Remark'], 'ModifyDate': t['ModifyDate'],
            'TreamOrMemberAccountName': '%s|%s' % (name, img), 'HotMessageCategoryID': t['Category'],
            'HotMessageCategoryName': img, 'HotMessagePropertyID': t['Property'],
            'HotMessagePropertyName': PROPERTY_NAMES.get(t['Property'], ''), 'Praise': str(t['Praise']),
            'CommentTimes': str(count)}

def topic_list(ts):
    """Pinned (置顶) first, then newest first."""
    return sorted(sorted(ts, key=lambda t: (t['CreateDate'], t['ID']), reverse=True), key=lambda t: t['Property'] != '3')

def topic(key):
    try:
        return ST['topics'].get(int(str(key).strip()))
    except (TypeError, ValueError):
        return None

def comment_out(c, r):
    a = ST['accounts'].get(c['Author'])
    return {'ID': str(c['ID']), 'MemberAccountID': str(c['Author']), 'MemberAccountName': display(a) if a else '',
            'CreateDate': c['CreateDate'], 'Name': avatar(a, r) if a else '', 'Remark': c['Remark'],
            'ParentID': str(c['ParentID']), 'ModifyDate': c['CreateDate'], 'Title': c['Title']}

# ================================================================ action handlers
# ---- account (Gen A)

def a_login(r):
    a = find_user(r.get('username'))
    if not a or not a['Password'] or a['Password'] != r.get('userPassword'):
        return fail('用户名或密码错误')
    return ok([user_a(a, r)], '登录成功')

def a_authorize(r):
    code, platform = r.get('code'), r.get('platform')
    if not code:
        return fail('授权失败')
    a = next((x for x in ST['accounts'].values() if x['OpenID'] == code), None)
    a = a or new_account(OpenID=code, Platform=platform, NickName='%s用户%s' % (platform, code[-4:]),
                         Latitude=r.get('latitude'), Longitude=r.get('longitude'))
    return ok([user_a(a, r)], '登录成功')

def a_registration(r):
    name, pw = r.get('userName').strip(), r.get('userPassword')
    if not name or not pw:
        return fail('请输入用户名和密码')
    if find_user(name):
        return fail('该账号已注册')
    new_account(Account=name, Password=pw, **({'Email': name} if '@' in name else {'Mobile': name}),
                UniversityID=r.get('universityID'), CollegeMajorsID=r.get('collegeMajorsID'),
                Latitude=r.get('latitude'), Longitude=r.get('longitude'))
    return ok(None, '注册成功')

def a_send_validation(r):
    target = r.get('sendObject').strip()
    if not target:
        return fail('请输入手机号或邮箱')
    send_code(target)
    return ok(None, '验证码已发送')

def a_verify_code(r):
    target, a = r.get('sendObject').strip(), acct(r.get('memberAccountKey'))
    if a and find_user(target) not in (None, a):
        return fail('该手机号或邮箱已被其他账号使用')
    if not take_code(target, r.get('code').strip()):
        return fail('验证码错误或已过期')
    if a:  # "my validation": the number / address now belongs to this member
        if '@' in target:
            a.update(Email=target, EmailStatus='1')
        else:
            a.update(Mobile=target, MobileStatus='1')
    return ok(None, '验证成功')

def a_password(r):
    a = acct(r.get('dataKey'))
    if not a:
        return fail('请先登录')
    if a['Password'] != r.get('oldPassword'):
        return fail('原密码错误')
    if not r.get('userPassword'):
        return fail('请输入新密码')
    a['Password'] = r.get('userPassword')
    return ok(None, '密码修改成功')

def a_retrieve_password(r):
    target = r.get('moblieOrEmail').strip()
    a = find_user(target)
    if not a:
        return fail('该账号不存在')
    if not take_code(target, r.get('code').strip()):
        return fail('验证码错误或已过期')
    a['Password'] = r.get('userPassword')
    return ok(None, '密码重置成功')

# ---- account (Gen B)

def b_get_verify_code(r):
    target = r.get('MoblieOrEmail').strip()
    if not target:
        return fail('请输入手机号', [])
    return ok([{'Code': send_code(target)}], '验证码已发送')

def b_register(r):
    account, pw = r.get('Account').strip(), r.get('Password')
    if 'MoblieOrEmail' in r.params:  # plain sign-up with the code sent to MoblieOrEmail
        phone = r.get('MoblieOrEmail').strip()
        if not account or not pw:
            return fail('请输入用户名和密码')
        if find_user(account) or find_user(phone):
            return fail('该账号已注册')
        if not take_code(phone, r.get('Code')):
            return fail('验证码错误或已过期')
        a = new_account(Account=account, Password=pw, Mobile=phone, MobileStatus='1',
                        Latitude=r.get('Latitude'), Longitude=r.get('Longitude'))
        return signed_in(a, r, '注册成功')
    # phone + code sign-in: Password holds the code
    if not account:
        return fail('请输入手机号')
    if not take_code(account, pw):
        return fail('验证码错误或已过期')
    a = find_user(account) or new_account(Account=account, Mobile=account, MobileStatus='1',
                                          Latitude=r.get('Latitude'), Longitude=r.get('Longitude'))
    return signed_in(a, r, '登录成功')

def b_other_register(r):
    code = r.get('Code')
    if not code:
        return fail('授权失败')
    a = next((x for x in ST['accounts'].values() if x['OpenID'] == code), None)
    if a is None:
        a = new_account(OpenID=code, NickName=r.get('NickName'), VirtualImage=r.get('VirtualImage'))
    return signed_in(a, r, '登录成功')

def b_login(r):
    a = find_user(r.get('Account').strip())
    if not a or not a['Password'] or a['Password'] != r.get('Password'):
        return fail('用户名或密码错误')
    return signed_in(a, r, '登录成功')

def b_retrieve(r):
    phone = r.get('MoblieOrEmail').strip()
    a = find_user(phone)
    if not a:
        return fail('该手机号未注册')
    if not r.get('Password'):
        return fail('请输入新密码')
    if not take_code(phone, r.get('Code')):
        return fail('验证码错误或已过期')
    a['Password'] = r.get('Password')
    return ok(None, '密码已修改')

def b_upt_mobile(r):
    a, err = member_required(r, 'MemberID')
    if err:
        return err
    phone = r.get('Mobile').strip()
    other = find_user(phone)
    if other and other is not a:
        return fail('该手机号已被使用')
    if not take_code(phone, r.get('Code')):
        return fail('验证码错误或已过期')
    a.update(Mobile=phone, MobileStatus='1')
    return ok(None, '手机号码修改成功')

# ---- jobs (Gen A)

def a_classification(r):
    p, c = area_args(r)
    within = r.int('distance')
    ref = ref_point(r, c)
    js = jobs_where(p, c, r.ids('districtID'), r.ids('jobCategoryID'), r.get('searchKeyword').strip(),
                    within=within, ref=ref)
    if within:
        js.sort(key=lambda j: distance(j, ref))
    return ok([job_a(j, ref) for j in r.page(js)])

def a_job_list(kind):
    def handler(r):
        p, c = area_args(r)
        ref = ref_point(r, c)
        js = jobs_where(p, c, (), r.ids('jobCategoryID'), r.get('searchKeyword').strip(), r.int('persons'))
        if kind == 'Recommended':
            js = sorted((j for j in js if j['Recommended']), key=lambda j: -j['PageView'])
        elif kind == 'Near':
            js.sort(key=lambda j: distance(j, ref))
        return ok([job_a(j, ref) for j in r.page(js)])
    return handler

def a_position_categorys(r):
    city = r.get('cityKey').strip()
    partner = r.get('bPartner').lower() == 'true'
    js = jobs_where('', '' if city == '0' else city, min_persons=5 if partner else 0)
    out = []
    for cat in D['jobCategories']:
        n = sum(1 for j in js if j['CategoryID'] == cat['ID'])
        if n:
            out.append({'ID': cat['ID'], 'Name': '%s(%d)' % (cat['Name'], n), 'Child': []})
    return ok(out)

def a_position_data(r):
    j = job(r.get('jobKey'))
    if not j:
        return fail('该职位不存在')
    j['PageView'] += 1
    return ok([part_time(j, r)])

def a_member_list_by_job(r):
    j = job(r.get('jobKey'))
    if not j:
        return fail('该职位不存在')
    keys = sorted((k for k in ST['applies'] if k[1] == j['ID']), key=lambda k: ST['applies'][k], reverse=True)
    out = []
    for mid, _ in keys:
        a = ST['accounts'][mid]
        out.append({'ID': str(a['ID']), 'Image': avatar(a, r), 'Name': a['TrueName'] or display(a),
                    'Sex': '' if a['Sex'] is None else ('男' if a['Sex'] else '女')})
    return ok(out)

def a_bulk_apply(r):
    a, err = member_required(r, 'memberAccountKey')
    if err:
        return err
    ids = r.ids('jobKeys')
    if not ids:
        return fail('请选择职位')
    n = apply_jobs(a, ids)
    return ok(None, '申请成功') if n else fail('您已申请过该职位')

def a_praise_job(r):
    a, err = member_required(r, 'memberAccountKey')
    if err:
        return err
    j = job(r.get('jobKey'))
    if not j:
        return fail('该职位不存在')
    if (a['ID'], j['ID']) in ST['job_praises']:
        return fail('您已经赞过了')
    ST['job_praises'].add((a['ID'], j['ID']))
    j['Praise'] += 1
    return ok(None, '点赞成功')

def a_collect_job(r):
    a, err = member_required(r, 'memberAccountKey')
    if err:
        return err
    j = job(r.get('jobKey'))
    if not j:
        return fail('该职位不存在')
    if (a['ID'], j['ID']) in ST['collects']:
        return fail('您已收藏过该职位')
    ST['collects'][(a['ID'], j['ID'])] = time.time()
    return ok(None, '收藏成功')

def a_complaint(r):
    a, err = member_required(r, 'memberAccountKey')
    if err:
        return err
    if not job(r.get('jobKey')):
        return fail('该职位不存在')
    ST['complaints'].append(dict(Member=a['ID'], JobID=r.get('jobKey'), CategoryID=r.get('complaintCategoryKey'),
                                 Name=r.get('complaintName'), Remark=r.get('complaintRemark'), CreateDate=now_str()))
    return ok(None, '投诉已提交，我们会尽快处理')

def a_suggestion(r):
    a, err = member_required(r, 'memberAccountKey')
    if err:
        return err
    ST['suggestions'].append(dict(Member=a['ID'], CategoryID=r.get('suggestionCategoryKey'),
                                  Name=r.get('suggestionName'), Remark=r.get('suggestionRemark'), CreateDate=now_str()))
    return ok(None, '感谢您的建议')

# ---- companies

def a_company_info(r):
    c = COMPANY.get(r.get('companyKey').strip())
    if not c:
        return fail('该公司不存在')
    d = DIST[c['DistrictID']]
    return ok([{'EngLishName': c['EngLishName'], 'ID': c['ID'], 'Name': c['Name'], 'Address': c['Address'],
                'Email': c['Email'], 'CompositeScore': str(company_score(c['ID'])), 'Telphone': c['Telphone'],
                'CreateDate': c['CreateDate'], 'Remark': c['Remark'], 'CompanyTypeName': c['CompanyTypeName'],
                'CompanyScaleName': c['CompanyScaleName'], 'CompanyIndustryName': c['CompanyIndustryName'],
                'ProvinceName': name_of(PROV, d['ProvinceID']), 'CityName': name_of(CITY, d['CityID']),
                'DistrictName': d['Name']}])

def a_company_evaluation(r):
    a, err = member_required(r, 'memberAccountKey')
    if err:
        return err
    cid = r.get('companyKey').strip()
    if cid not in COMPANY:
        return fail('该公司不存在')
    score = r.int('evaluationScore', -1)
    if not 0 <= score <= 5:
        return fail('请给出0-5分的评分')
    ST['evaluations'].append(dict(ID=next(NEXT), Member=a['ID'], CompanyID=cid, Name=r.get('evaluationName'),
                                  Score=score, Remark=r.get('evaluationRemark'), CreateDate=now_str()))
    return ok(None, '评价成功')

def a_get_company_evaluation(r):
    cid = r.get('companyKey').strip()
    es = sorted((e for e in ST['evaluations'] if e['CompanyID'] == cid), key=lambda e: -e['ID'])
    out = []
    for e in r.page(es):
        a = ST['accounts'][e['Member']]
        out.append({'ID': str(e['ID']), 'MemberAccountName': display(a), 'CreateDate': e['CreateDate'],
                    'Name': e['Name'], 'Image': avatar(a, r), 'VirtualImage': r.url(a['VirtualImage']),
                    'Remark': e['Remark'], 'Score': str(e['Score'])})
    return ok(out)

# ---- topics, teams, buddy

def a_get_hot_messages(r):
    me = acct(r.get('memberAccountKey'))
    cat, prop, kw = r.get('hotMessageCategoryID').strip(), r.get('hotMessagePropertyID').strip(), r.get('searchKeyword').strip()
    ts = [t for t in ST['topics'].values() if t['Category'] == cat and (prop in ('', '0') or t['Property'] == prop)
          and kw in t['Title'] + t['Remark'] and not (me and (me['ID'], t['ID']) in ST['hidden'])]
    return ok([topic_out(t, r) for t in r.page(topic_list(ts))])

def a_get_hot_message(r):
    t = topic(r.get('hotMessageKey'))
    return ok([topic_out(t, r)]) if t else fail('该话题不存在')

def a_partner_hot_message(r):
    me = acct(r.get('memberAccountKey'))
    ts = [t for t in ST['topics'].values() if t['Category'] == '4' and not (me and (me['ID'], t['ID']) in ST['hidden'])]
    return ok([topic_out(t, r) for t in r.page(topic_list(ts))])

def a_hot_messages_by_publisher(r):
    pub, cat = r.get('publisher').strip(), r.get('hotMessageCategoryID').strip()
    ts = [t for t in ST['topics'].values() if str(t['Publisher']) == pub and (cat in ('', '0') or t['Category'] == cat)]
    return ok([topic_out(t, r) for t in r.page(topic_list(ts))])

def a_team_job_hot_message(r):
    t = topic(r.get('hotMessageKey'))
    if not t:
        return fail('该话题不存在')
    return ok([job_a(ST['jobs'][jid], None) for jid in t['JobIDs'] if jid in ST['jobs']])

def a_release_hot_message(r):
    pub = r.get('publisher').strip()
    cat = r.get('messageCategoryKey').strip() or '1'
    if not (acct(pub) or (cat in ('2', '4') and team(pub))):
        return fail('请先登录')
    if not r.get('messageTitle').strip() or not r.get('messageRemark').strip():
        return fail('请输入标题和内容')
    tid = next(NEXT)
    ST['topics'][tid] = dict(ID=tid, Publisher=int(pub), Category=cat, Property=r.get('messagePropertyKey').strip() or '1',
                             Title=r.get('messageTitle').strip(), Remark=r.get('messageRemark'), Praise=0,
                             CreateDate=now_str(), ModifyDate=now_str(),
                             JobIDs=[j['ID'] for j in map(job, r.ids('jobKeys')) if j], Sign=r.get('nSign'))
    return ok(None, '发布成功')

def a_comment_hot_message(r):
    a, err = member_required(r, 'memberAccountKey')
    if err:
        return err
    parent_key = r.get('discussParentID').strip() or '0'
    if parent_key == '0':
        t = topic(r.get('hotMessageKey'))
        if not t:
            return fail('该话题不存在')
        tid, parent = t['ID'], 0
    else:
        p = ST['comments'].get(int(parent_key)) if parent_key.isdigit() else None
        if not p:
            return fail('该评论不存在')
        t = topic(r.get('hotMessageKey'))  # a reply is stored under the topic the client names
        tid, parent = t['ID'] if t else 0, p['ID']
    if not r.get('discussRemark').strip():
        return fail('请输入内容')
    cid = next(NEXT)
    ST['comments'][cid] = dict(ID=cid, TopicID=tid, ParentID=parent, Author=a['ID'], Title=r.get('discussName'),
                               Remark=r.get('discussRemark'), CreateDate=now_str())
    return ok(None, '回复成功' if parent else '评论成功')

def a_get_comment_hot_message(r):
    parent_key = r.get('discussParentID').strip() or '0'
    if parent_key == '0':
        t = topic(r.get('hotMessageKey'))
        if not t:
            return fail('该话题不存在')
        cs = [c for c in ST['comments'].values() if c['TopicID'] == t['ID'] and c['ParentID'] == 0]
    else:  # a dialogue: the comment, then its replies
        p = ST['comments'].get(int(parent_key)) if parent_key.isdigit() else None
        if not p:
            return fail('该评论不存在')
        cs = [p] + [c for c in ST['comments'].values() if c['ParentID'] == p['ID']]
    return ok([comment_out(c, r) for c in r.page(sorted(cs, key=lambda c: c['ID']))])

def a_praise_hot_message(r):
    a, err = member_required(r, 'memberAccountKey')
    if err:
        return err
    t = topic(r.get('hotMessageKey'))
    if not t:
        return fail('该话题不存在')
    if (a['ID'], t['ID']) in ST['topic_praises']:
        return fail('您已经赞过了')
    ST['topic_praises'].add((a['ID'], t['ID']))
    t['Praise'] += 1
    return ok(None, '点赞成功')

def a_hide_message(r):
    a, err = member_required(r, 'memberAccountKey')
    if err:
        return err
    t = topic(r.get('hotMessageKey'))
    if not t:
        return fail('该话题不存在')
    ST['hidden'].add((a['ID'], t['ID']))
    return ok(None, '已屏蔽该话题')

def a_recommend_team(r):
    return ok([team_out(t, r) for t in r.page(teams_where(r))])

def a_city_team(r):
    r.params['districtKey'] = '0'
    return ok([team_out(t, r) for t in r.page(teams_where(r, r.get('searchKeyword').strip()))])

def a_team_detail(r):
    t = team(r.get('teamKey'))
    return ok([team_out(t, r)]) if t else fail('该团队不存在')

def a_member_join_team(r):
    a, err = member_required(r, 'memberAccountKey')
    if err:
        return err
    t = team(r.get('teamKey'))
    if not t:
        return fail('该团队不存在')
    return join_team(t, a, '申请成功，您已加入' + t['Name'])

def join_team(t, a, msg):
    if a['ID'] in t['Members']:
        return fail('您已是该团队成员')
    cap = int(t['PeopleNumber']) if t['PeopleNumber'].isdigit() else 0
    if cap and len(t['Members']) >= cap:
        return fail('该团队人数已满')
    t['Members'].append(a['ID'])
    ST['invites'].pop((t['ID'], a['ID']), None)
    return ok(None, msg)

def a_my_team(r):
    a = acct(r.get('memberAccountKey'))
    ts = [t for t in ST['teams'].values() if a and t['Members'][0] == a['ID']]
    return ok([team_out(t, r) for t in ts]) if ts else fail('您还没有创建团队')

def a_my_joined_teams(r):
    a, err = member_required(r, 'memberAccountKey')
    if err:
        return err
    return ok([team_out(t, r) for t in ST['teams'].values() if a['ID'] in t['Members'][1:]])

def a_team_members(r):
    t = team(r.get('teamKey'))
    if not t:
        return fail('该团队不存在')
    return ok([member_row(ST['accounts'][m], r) for m in t['Members']])

def a_remove_team_member(r):
    t, a = team(r.get('teamKey')), acct(r.get('memberAccountKey'))
    if not t or not a or a['ID'] not in t['Members']:
        return fail('该成员不在团队中')
    if t['Members'][0] == a['ID']:
        return fail('不能移除队长')
    t['Members'].remove(a['ID'])
    return ok(None, '已移除该成员')

def a_create_team(r):
    a, err = member_required(r, 'memberAccountKey')
    if err:
        return err
    name = r.get('teamName').strip()
    if not name:
        return fail('请输入团队名称')
    key = r.get('teamKey').strip() or '0'
    if key == '0':
        if any(t['Members'][0] == a['ID'] for t in ST['teams'].values()):
            return fail('您已创建过团队')
        if any(t['Name'] == name for t in ST['teams'].values()):
            return fail('该团队名称已存在')
        tid = next(NEXT)
        t = ST['teams'][tid] = dict(ID=tid, Members=[a['ID']], CreateDate=now_str('&nbsp;'))
        msg = '团队创建成功'
    else:
        t = team(key)
        if not t or t['Members'][0] != a['ID']:
            return fail('只有队长可以修改团队')
        msg = '团队修改成功'
    t.update(Name=name, Image=r.get('teamImage'), CategoryID=r.get('teamCategoryKey'), ProvinceID=r.get('provinceKey'),
             CityID=r.get('cityKey'), DistrictID=r.get('districtKey'), Address=r.get('teamAddress'),
             PeopleNumber=r.get('peopleNumber').strip(), Slogan=r.get('teamSlogan'), Remark=r.get('teamRemark'))
    return ok(None, msg)

def a_uninvited_members(r):
    t = team(r.get('teamKey'))
    if not t:
        return fail('该团队不存在')
    p, c, d, kw = r.get('provinceKey'), r.get('cityKey'), r.get('districtKey'), r.get('searchKeyword').strip()
    out = [a for a in ST['accounts'].values() if a['ID'] not in t['Members'] and (t['ID'], a['ID']) not in ST['invites']
           and loose(a['ProvinceID'], p) and loose(a['CityID'], c) and loose(a['DistrictID'], d)
           and kw in a['TrueName'] + display(a) + a['Job']]
    return ok([resume_member(a, r) for a in r.page(out)])

def a_invite_join_team(r):
    t = team(r.get('teamKey'))
    if not t:
        return fail('该团队不存在')
    n = 0
    for key in r.ids('memberAccountKeys'):
        a = acct(key)
        if a and a['ID'] not in t['Members'] and (t['ID'], a['ID']) not in ST['invites']:
            ST['invites'][(t['ID'], a['ID'])] = now_str()
            n += 1
    return ok(None, '已发出%d份邀请' % n) if n else fail('所选成员已在团队中或已邀请')

def a_get_member_details(r):
    a = acct(r.get('memberKey'))
    return ok([resume_detail(a, r)]) if a else fail('该会员不存在')

def a_team_invitation(r):
    a, err = member_required(r, 'memberAccountKey')
    if err:
        return err
    keys = sorted((k for k in ST['invites'] if k[1] == a['ID']), key=lambda k: ST['invites'][k], reverse=True)
    return ok([team_out(ST['teams'][k[0]], r) for k in r.page(keys)])

def a_update_team_invitation(r):
    a, t = acct(r.get('memberAccountKey')), team(r.get('teamKey'))
    if not a or not t or (t['ID'], a['ID']) not in ST['invites']:
        return fail('邀请不存在或已处理')
    if r.get('operate').strip() == '1':
        return join_team(t, a, '您已加入' + t['Name'])
    del ST['invites'][(t['ID'], a['ID'])]
    return ok(None, '已拒绝邀请')

# ---- person centre (Gen A)

def a_member_resume(r):
    a = acct(r.get('dataKey'))
    if not a:
        return fail('请先登录')
    bd = r.get('birthday').strip()
    m = re.match(r'(\d{4})[-/](\d{1,2})[-/](\d{1,2})', bd)
    if m:
        bd = '%s/%02d/%02d 00:00:00' % (m.group(1), int(m.group(2)), int(m.group(3)))
    for key in ('Mobile', 'Email'):
        value = r.get(key.lower()).strip()
        if find_user(value) not in (None, a):
            return fail('该手机号或邮箱已被其他账号使用')
        if value != a[key]:
            a[key], a[key + 'Status'] = value, '0'
    a.update(Image=r.get('image'), TrueName=r.get('name'), Identity=r.get('identity'),
             Sex=r.get('sex').lower() != 'false', Birthday=bd if m else a['Birthday'],
             NationID=r.get('nationID'), PoliticalStatusID=r.get('politicalStatusID'), EducationID=r.get('educationID'),
             UniversityID=r.get('universityID'), CollegeMajorsID=r.get('collegeMajorsID'), Height=r.get('height'), QQ=r.get('qq'), WeChat=r.get('weChat'),
             PostCode=r.get('postCode'), ProvinceID=r.get('provinceID'), CityID=r.get('cityID'),
             DistrictID=r.get('districtID'), Address=r.get('address'), MemberRemark=r.get('memberRemark'),
             Job=r.get('job'), Assessment=r.get('assessment'), WorkExperience=r.get('workExperience'),
             Remark=r.get('remark'))
    return ok(None, '简历保存成功')

def a_virtual(r):
    a = acct(r.get('dataKey'))
    if not a:
        return fail('请先登录')
    a.update(NickName=r.get('nickName').strip() or a['NickName'], VirtualImage=r.get('virtualImage') or a['VirtualImage'])
    return ok(None, '修改成功')

def a_member_jobs(store):
    def handler(r):
        a, err = member_required(r, 'memberAccountKey')
        if err:
            return err
        ref = ref_point(r, a['CityID'])
        return ok([job_a(j, ref) for j in r.page(my_jobs(ST[store], a))])
    return handler

def a_delete_member_jobs(store, msg):
    def handler(r):
        a, err = member_required(r, 'memberAccountKey')
        if err:
            return err
        keys = [(a['ID'], j['ID']) for j in map(job, r.ids('jobKeys')) if j]
        n = sum(1 for k in keys if ST[store].pop(k, None) is not None)
        return ok(None, msg) if n else fail('没有可删除的记录')
    return handler

# ---- Gen B home, search, member pages

def b_filter(js, r):
    prop, pay, roll = r.get('JobProperty').strip(), r.get('PayCategory').strip(), r.get('Payroll').strip()
    band = PAYROLL.get(roll)
    return [j for j in js if (prop in ('', '0') or j['PropertyID'] == prop) and (pay in ('', '0') or j['PayCategoryID'] == pay)
            and (not band or band['Min'] <= daily(j) < band['Max'])]

def b_get_jobs(r):
    p, c = area_args(r, 'Province', 'City')
    county = r.get('County').strip()
    cats = [SEARCH_CAT.get(x, '') for x in r.ids('JobCategorys')]
    js = jobs_where(p, c, [county] if county not in ('', '0') else (), cats, r.get('Searchword').strip())
    return ok([job_b(j) for j in r.page(b_filter(js, r), PAGE_B)])

def b_jobs_by_category(r):
    city = r.get('CityID').strip()
    js = jobs_where('', '' if city == '0' else city)
    cat = r.get('Category').strip()
    if cat == '1':
        js = [j for j in js if j['Recommended']]
    elif cat == '2':
        js.sort(key=daily, reverse=True)
    return ok([job_b(j) for j in r.page(js, PAGE_B)])

def b_job_detail(r):
    j = job(r.get('JobID'))
    if not j:
        return fail('该职位不存在', [])
    j['PageView'] += 1
    comp = COMPANY[j['CompanyID']]
    b = job_b(j)
    return ok([dict(b, JobCategoryName=name_of(CATEGORY, j['CategoryID']), IndustryName=comp['CompanyIndustryName'],
                    Content=j['Content'].replace('；', '[n]'), Address=j['Address'], Contact=comp['Contact'],
                    Phone=comp['Telphone'], ShareTitle=j['Name'], ShareRemark='%s %s%s' % (comp['Name'], b['Payroll'], j['PayUnit']),
                    ShareUrl=r.url(APK_PATH), Latitude=str(j['Latitude']), Longitude=str(j['Longitude']))])

def b_apply_job(r):
    a, err = member_required(r, 'MemberID')
    if err:
        return err
    if not job(r.get('JobID')):
        return fail('该职位不存在')
    return ok(None, '申请成功') if apply_jobs(a, [r.get('JobID')]) else fail('您已申请过该职位')

def b_collect_job(r):
    r.params.update(memberAccountKey=r.get('MemberID'), jobKey=r.get('JobID'))
    return a_collect_job(r)

def b_member_jobs(store):
    def handler(r):
        a, err = member_required(r, 'MemberID')
        if err:
            return err
        return ok([job_b(j) for j in r.page(my_jobs(ST[store], a), PAGE_B)])
    return handler

def b_setting(r):
    a, err = member_required(r, 'MemberID')
    if err:
        return err
    a.update(JobProperty=r.int('JobProperty'), PayCategory=r.int('PayCategory'), Payroll=r.int('Payroll'))
    return ok(None, '设置已保存')

def b_upt_member(r):
    a, err = member_required(r, 'MemberID')
    if err:
        return err
    img = hex_image(r.get('Image'))
    a.update(TrueName=r.get('Name'), Height=r.get('Height'), Weight=r.get('Weight'), Address=r.get('Address'),
             Remark=r.get('Remark'), Image=img or a['Image'])
    if r.get('Sex') in ('0', '1'):  # as in the member object: '1' = male
        a['Sex'] = r.get('Sex') == '1'
    set_location(a, r.get('CountyID').strip())
    for key in ('UniversityID', 'CollegeMajorsID'):
        if r.get(key).strip() not in ('', '0'):
            a[key] = r.get(key).strip()
    return ok([member_b(a, r)], '资料修改成功')

def b_virtual(r):
    a, err = member_required(r, 'MemberAccountID')
    if err:
        return err
    img = hex_image(r.get('Image'))
    a.update(NickName=r.get('NickName').strip() or a['NickName'], VirtualImage=img or a['VirtualImage'])
    return ok([{'url': r.url(a['VirtualImage'])}] if a['VirtualImage'] else [], '修改成功')

def b_put_feedback(r):
    a = acct(r.get('MemberID'))
    ST['feedback'].append(dict(Member=a['ID'] if a else 0, Category=r.get('Category'), Remark=r.get('Remark'),
                               CreateDate=now_str()))
    if a:
        a['Reward'] += 2
    return ok(None, '感谢您的反馈')

def b_ranking(r):
    ranked = sorted(ST['accounts'].values(), key=lambda a: (-a['Reward'], a['ID']))
    me = acct(r.get('MemberID'))
    my_no = ranked.index(me) + 1 if me else 0
    rows = [{'No': str(i), 'MemberID': str(a['ID']), 'NickName': display(a), 'VirtualImage': r.url(a['VirtualImage']),
             'Reward': str(a['Reward'])} for i, a in enumerate(ranked[:20], 1)]
    return ok([{'MyNo': my_no, 'Ranking': rows}])

def b_put_job(r):
    a, err = member_required(r, 'MemberID')
    if err:
        return err
    if not r.get('Name').strip():
        return fail('请输入职位名称')
    ST['posted'].append(dict(Member=a['ID'], Title=r.get('Name').strip(), Image=hex_image(r.get('Image')),
                             Contact=r.get('Contact'), Phone=r.get('Phone'), Remark=r.get('Remark'), CreateDate=now_str()))
    a['Reward'] += 10
    return ok(None, '发布成功，请等待审核')

def b_my_give_job_info(r):
    a, err = member_required(r, 'MemberID')
    if err:
        return err
    mine = [p for p in reversed(ST['posted']) if p['Member'] == a['ID']]
    return ok([{'Auditor': '', 'CheckDate': '', 'CreateDate': p['CreateDate'], 'Reply': '待审核', 'Title': p['Title']}
               for p in r.page(mine, PAGE_B)])

def b_run_log(r):
    ST['runlogs'].append(dict(Platform=r.get('Platform'), Method=r.get('Method'), Params=r.get('Params'),
                              Content=r.get('Content'), CreateDate=now_str()))
    return ok(None, '错误日志已提交')

def b_version(r):
    v = D['version']
    sent = r.get('Ver') or r.get('Version') or r.get('VersionName')
    newer = not sent or tuple(map(int, re.findall(r'\d+', sent))) < tuple(map(int, re.findall(r'\d+', v['Ver'])))
    data = [{'Ver': v['Ver'], 'Size': len(APK), 'Description': v['Description'], 'Url': r.url(APK_PATH)}] if newer else []
    return ok(data, '' if newer else '已是最新版本')

def b_geocoder(r):
    lat, lon = fnum(r.get('Latitude')), fnum(r.get('Longitude'))
    if not (lat or lon):
        return ok([])
    c = min(CITY.values(), key=lambda c: km((lat, lon), (c['Latitude'], c['Longitude'])))
    if km((lat, lon), (c['Latitude'], c['Longitude'])) > 150:
        return ok([])
    return ok([{'ID': int(c['ID']), 'Name': c['Name'], 'ParentID': int(c['ProvinceID'])}])

# ---- pickers and uploads

def r_universities(r):
    p, c = area_args(r)
    us = [u for u in D['colleges'] if (not p or u['ProvinceID'] == p) and (not c or u['CityID'] == c)]
    return ok([{'ID': u['ID'], 'Name': u['Name'], 'Child': []} for u in r.page(us)])

def dictionary(key):
    return lambda r: ok(tree(D[key]))

def u_upload_image(r):
    data = r.files.get('HttpRequest')
    if not data:
        return fail('没有收到图片')
    return ok(None, r.url(store_upload(data)))

ACTIONS = {
    # account
    'login': a_login, 'Authorize': a_authorize, 'registration': a_registration,
    'SendValidationMessage': a_send_validation, 'VerifyCode': a_verify_code, 'password': a_password,
    'RetrievePassword': a_retrieve_password, 'GetVerifyCode': b_get_verify_code, 'Register': b_register,
    'OtherRegister': b_other_register, 'Login': b_login, 'Retrieve': b_retrieve, 'UptMobile': b_upt_mobile,
    # jobs (Gen A)
    'Classification': a_classification, 'Newest': a_job_list('Newest'), 'Recommended': a_job_list('Recommended'),
    'Near': a_job_list('Near'), 'PositionCategorys': a_position_categorys, 'PositionData': a_position_data,
    'GetMemberListByJob': a_member_list_by_job, 'BulkInsertApplyJobs': a_bulk_apply, 'MemberPraiseJob': a_praise_job,
    'MemberCollectionJob': a_collect_job, 'AddMemberComplaint': a_complaint,
    # companies
    'CompanyInfo': a_company_info, 'CompanyEvaluation': a_company_evaluation,
    'GetCompanyEvaluation': a_get_company_evaluation,
    # topics, teams, buddy
    'GetHotMessages': a_get_hot_messages, 'GetHotMessage': a_get_hot_message, 'PartnerHotMessage': a_partner_hot_message,
    'GetCommentHotMessage': a_get_comment_hot_message, 'GetHotMessagesByPublisher': a_hot_messages_by_publisher,
    'GetTeamJobHotMessage': a_team_job_hot_message, 'ReleaseHotMessage': a_release_hot_message,
    'CommentHotMessage': a_comment_hot_message, 'PraiseHotMessage': a_praise_hot_message,
    'AddHideMessageByMemberAccount': a_hide_message, 'RecommendTeam': a_recommend_team, 'CityTeam': a_city_team,
    'TeamDetail': a_team_detail, 'MemberJoinTeam': a_member_join_team, 'MyTeam': a_my_team,
    'MyJoinedTeams': a_my_joined_teams, 'TeamMembers': a_team_members, 'RemoveTeamMember': a_remove_team_member,
    'CreateTeam': a_create_team, 'UnInvitedMembers': a_uninvited_members, 'InviteJoinTeam': a_invite_join_team,
    'GetMemberDetails': a_get_member_details, 'GetTeamInvitation': a_team_invitation,
    'UpdateTeamInvitation': a_update_team_invitation,
    # person centre
    'memberResume': a_member_resume, 'virtual': a_virtual, 'PositionsByMember': a_member_jobs('applies'),
    'DeleteMemberPosition': a_delete_member_jobs('applies', '已删除申请'),
    'MemberJobCollection': a_member_jobs('collects'),
    'DeleteMemberJobCollection': a_delete_member_jobs('collects', '已取消收藏'), 'AddMemberSuggestion': a_suggestion,
    # Gen B
    'GetJobs': b_get_jobs, 'GetJobsByCategory': b_jobs_by_category, 'GetJobDetail': b_job_detail,
    'ApplyJob': b_apply_job, 'CollectJob': b_collect_job, 'MemberCollection': b_member_jobs('collects'),
    'MemberApplication': b_member_jobs('applies'), 'Setting': b_setting, 'UptMember': b_upt_member,
    'Virtual': b_virtual, 'PutFeedback': b_put_feedback, 'Ranking': b_ranking, 'MyGiveJobInfo': b_my_give_job_info,
    'PutJob': b_put_job, 'RunLog': b_run_log, 'Version': b_version, 'geocoder': b_geocoder,
    # reference data
    'ProvincialUrbanAreas': dictionary('areas'), 'AllCollegeMajors': dictionary('majors'),
    'GetUniversityByPage': r_universities, 'PositionCategory': dictionary('jobCategories'),
    'TeamCategory': dictionary('teamCategories'), 'ComplaintCategory': dictionary('complaintCategories'),
    'SuggestionCategory': dictionary('suggestionCategories'), 'Nation': dictionary('nations'),
    'PoliticalStatus': dictionary('politicalStatuses'), 'Education': dictionary('educations'),
    # uploads
    'UploadImage': u_upload_image,
}

# ================================================================ HTTP

def log(line):
    with LOCK:
        sys.stdout.write(line + '\n')
        sys.stdout.flush()

def form(text):
    return {k: v[0] for k, v in parse_qs(text, keep_blank_values=True, encoding='utf-8', errors='replace').items()}

def multipart(ctype, body):
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    params, files = {}, {}
    if not m:
        return params, files
    for chunk in body.split(b'--' + m.group(1).encode())[1:]:
        if chunk.startswith(b'--'):
            break
        head, _, data = chunk.partition(b'\r\n\r\n')
        data = data[:-2] if data.endswith(b'\r\n') else data
        head = head.decode('utf-8', 'replace')
        name = re.search(r'[;\s]name="([^"]*)"', head)
        if not name:
            continue
        if re.search(r'filename="', head):
            files[name.group(1)] = data
        else:
            params[name.group(1)] = data.decode('utf-8', 'replace')
    return params, files

class Handler(BaseHTTPRequestHandler):
    server_version = 'GeLinServer/1.0'

    def log_message(self, *args):
        pass

    def base(self):
        host = self.headers.get('Host') or '%s:%d' % self.server.server_address[:2]
        return 'http://' + host

    def send(self, status, body, ctype):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def body(self):
        if 'chunked' in self.headers.get('Transfer-Encoding', '').lower():
            out = b''
            while True:
                size = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
                if not size:
                    self.rfile.readline()
                    return out
                out += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get('Content-Length') or 0))

    def do_GET(self):
        path = urlsplit(self.path).path
        if path in HANDLERS:
            return self.api(path, form(urlsplit(self.path).query), {})
        with LOCK:
            data = ST['uploads'].get(path[len('/Uploads/'):]) if path.startswith('/Uploads/') else None
        if data is not None:
            self.send(200, data, 'image/jpeg')
        elif path == APK_PATH:
            self.send(200, APK, 'application/vnd.android.package-archive')
        else:
            self.send(404, b'Not Found', 'text/plain; charset=utf-8')
        log('%s %s -> %d' % (self.command, path, 200 if data is not None or path == APK_PATH else 404))

    do_HEAD = do_GET

    def do_POST(self):
        u = urlsplit(self.path)
        raw = self.body()
        params, files = form(u.query), {}
        ctype = self.headers.get('Content-Type', '')
        if ctype.lower().startswith('multipart/form-data'):
            p, files = multipart(ctype, raw)
            params.update(p)
        else:
            params.update(form(raw.decode('utf-8', 'replace')))
        if u.path not in HANDLERS:
            self.send(404, b'Not Found', 'text/plain; charset=utf-8')
            return log('POST %s -> 404' % u.path)
        self.api(u.path, params, files)

    def api(self, path, params, files):
        action = params.get('action', '')
        fn = ACTIONS.get(action)
        try:
            with LOCK:
                reply = fn(Req(params, files, self.base())) if fn else fail('未知的请求: %s' % action)
        except Exception:
            traceback.print_exc()
            reply = fail('服务器内部错误')
        self.send(200, json.dumps(reply, ensure_ascii=False, separators=(',', ':')).encode('utf-8'),
                  'application/json; charset=utf-8')
        log('%s %s action=%s -> %s' % (self.command, path, action, 'true' if reply['ResultCode'] else 'false'))

def main():
    ap = argparse.ArgumentParser(description='Stand-in of the GeLinPartTime app server')
    ap.add_argument('--port', type=int, default=8080)
    ap.add_argument('--host', default='127.0.0.1')
    args = ap.parse_args()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    server.daemon_threads = True
    log('GeLinServer listening on http://%s:%d' % (args.host, server.server_address[1]))
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == '__main__':
    main()
